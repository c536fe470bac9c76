/*
 * Mutable holder of a page name and an element name; the fields are public, so the accessors are
 * only one way in.
 */
package autotrack;

public class AutoTrackInfo {
    public String pageName;
    public String elementName;


    public String getPageName() {
        return pageName;
    }

    public String getElementName() {
        return elementName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }
}
