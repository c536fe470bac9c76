/*
 * Single-method interface that maps a path string to another string.
 */
package app.network2;

public interface StringTransformer {
    String transform(String path) ;
}
