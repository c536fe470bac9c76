package tl;

import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Reads the 144 codewords of a sampled MaxiCode grid. The reading is zxing's own BitMatrixParser,
 * which the zxing jar keeps package-private, so it is reached by reflection.
 */
final class BitMatrixParser {
   private static final Constructor<?> NEW;
   private static final Method READ;

   static {
      try {
         Class<?> parser = Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser");
         NEW = parser.getDeclaredConstructor(BitMatrix.class);
         NEW.setAccessible(true);
         READ = parser.getDeclaredMethod("readCodewords");
         READ.setAccessible(true);
      } catch (ReflectiveOperationException e) {
         throw new ExceptionInInitializerError(e);
      }
   }

   private final Object parser;

   BitMatrixParser(BitMatrix bits) {
      try {
         parser = NEW.newInstance(bits);
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }

   byte[] readCodewords() {
      try {
         return (byte[]) READ.invoke(parser);
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }
}
