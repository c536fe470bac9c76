package app.tracking2;

/**
 * 名称：ApiLogUtil
 */
public class ApiLogger {

    public static class ParamBuilder {
        public final StringBuilder builder = new StringBuilder();

        public static StringBuilder getBuilder(ParamBuilder paramBuilder) {
            return paramBuilder.builder;
        }

        /**
         * Each entry goes on its own line, indented by ten spaces, and a null value prints as
         * "null". append("a", 1).append("b", null) builds "          a = 1\n          b = null".
         */
        public ParamBuilder append(String key, Object value) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append("          ").append(key).append(" = ").append(value == null ? "null" : value.toString());
            return this;
        }

        public String build() {
            return builder.toString();
        }
    }


    public static void logApiInvoked(String tag, String method) {
        String message = String.format("Open API [%s] invoked.", method);
        Logger.debug(tag,message);
    }

    public static void logApiInvokedWithParams(String tag, String method, ParamBuilder paramBuilder) {
        // paramBuilder must not be null. An empty one logs the same message as logApiInvoked.
        String message = ParamBuilder.getBuilder(paramBuilder).length() == 0 ?
                String.format("Open API [%s] invoked.", method) :
                "Open API [" + method + "] invoked with parameters:" + "\n" + paramBuilder.build();
        Logger.debug(tag, message);
    }
}
