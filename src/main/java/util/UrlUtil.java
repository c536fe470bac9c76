/*
 * Reads the funcName value out of a bridge URL's query string.
 */
package util;

import java.net.URI;

import app.tracking2.Logger;
import app.tracking2.ObjectUtils;

public final class UrlUtil {
   public static final String logTag = "UrlUtil";

   // Returns the value of the "funcName" query parameter, or "" if absent
   public static String getFuncName(String urlStr) {
      try {
         URI uri = new URI(urlStr);
         String query = uri.getQuery();
         if (ObjectUtils.isNotNull(query)) {
            // getQuery is already decoded, so an encoded & or = inside the value splits it.
            // "funcName=a=b" is skipped, and the first valid funcName wins.
            String[] params = query.split("&");

            for (String param : params) {
               String[] pairs = param.split("=");
               if (pairs.length == 2 && pairs[0].equals("funcName")) {
                  return pairs[1];
               }
            }
         }
      } catch (Exception e) {
         Logger.errorWithThrowable("UrlUtil", "analysisUrl err", e);
      }

      return "";
   }
}
