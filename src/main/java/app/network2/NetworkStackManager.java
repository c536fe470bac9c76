/*
 * Holds up to two transports, a socket stack (type 1) and an HTTP stack (type 2), and tracks which
 * one requests use now. The Builder sorts the stacks by type and picks the default. In build it
 * gives each stack a StackRetryPolicy and then creates the manager from its fields. After a
 * failure the caller passes the error to onError, where the current stack's policy decides whether
 * it may try again. Once the policy refuses, currentStack moves to the stack of the other type if
 * one exists. resetRetryPolicy gives the current stack a new policy with the same limit.
 */
package app.network2;

import android.text.TextUtils;

import com.android.volley.VolleyError;

import app.network.RetryPolicy;
import app.tracking2.Logger;

public class NetworkStackManager {

    public static final String TAG = "NetworkStackManager";

    public NetworkStack currentStack;
    public final NetworkStack httpStack;
    public final NetworkStack socketStack;

    /**
     * currentStack starts at the builder's default stack, which is null if no stack was added with
     * isDefault true.
     */
    public NetworkStackManager(NetworkStackManager.Builder builder) {
        this.httpStack = Builder.getHttpStack(builder);
        this.socketStack = Builder.getSocketStack(builder);
        this.currentStack = Builder.getDefaultStack(builder);
    }

    public static class Builder {
        public NetworkStack httpStack;
        public NetworkStack socketStack;
        public NetworkStack defaultStack;
        public int defaultType;
        public int maxRetryCount = StackRetryPolicy.DEFAULT_MAX_RETRIES;

        public Builder() {
        }

        public Builder setMaxRetryCount(int count) {
            // A non-positive count falls back to StackRetryPolicy.DEFAULT_MAX_RETRIES. The value
            // only takes effect if it is set before build, because policies are created there.
            this.maxRetryCount = count > 0 ? count : StackRetryPolicy.DEFAULT_MAX_RETRIES;
            return this;
        }

        /**
         * Type 1 fills the socket slot and type 2 the HTTP slot. Any other type is logged and
         * dropped, and null is ignored. A second stack of the same type replaces the first in its
         * slot, but defaultStack changes only when isDefault is true.
         */
        public Builder addNetworkStack(NetworkStack stack, boolean isDefault) {
            if (stack != null) {
                if (NetworkStack.typeOf(stack) == 1) {
                    this.socketStack = stack;

                    if (isDefault) {
                        this.defaultStack = stack;
                        this.defaultType = 1;
                    }
                } else if (NetworkStack.typeOf(stack) == 2) {
                    this.httpStack = stack;

                    if (isDefault) {
                        this.defaultStack = stack;
                        this.defaultType = 2;
                    }
                } else {
                    Logger.error("NetworkStackConfig", "addNetworkStack Invalid stack type: " + NetworkStack.typeOf(stack));
                }
            }


            return this;
        }

        public NetworkStackManager build() {
            // The fallback is the stack of the other type. A socket default falls back to HTTP,
            // and an HTTP default or no default (defaultType 0) pairs with the socket stack.
            NetworkStack fallbackStack = defaultType == 1 ? httpStack : socketStack;
            applyRetryPolicies(defaultStack, fallbackStack);
            return new NetworkStackManager(Builder.this);
        }

        /**
         * Without a default nothing is set. A default with no fallback gets Integer.MAX_VALUE,
         * since there is no stack to switch to. Example: a socket default, an HTTP stack and
         * setMaxRetryCount(3) give the socket stack StackRetryPolicy(3) and the HTTP stack
         * StackRetryPolicy(Integer.MAX_VALUE).
         */
        public final void applyRetryPolicies(NetworkStack primary, NetworkStack fallback) {
            if (primary != null) {
                if (fallback == null) {
                    primary.setRetryPolicy(new StackRetryPolicy(Integer.MAX_VALUE));
                    return;
                }

                primary.setRetryPolicy(new StackRetryPolicy(this.maxRetryCount));
                fallback.setRetryPolicy(new StackRetryPolicy(Integer.MAX_VALUE));
            }
        }

        public static NetworkStack getHttpStack(Builder builder) {
            return builder.httpStack;
        }

        public static NetworkStack getSocketStack(Builder builder) {
            return builder.socketStack;
        }

        public static NetworkStack getDefaultStack(Builder builder) {
            return builder.defaultStack;
        }
    }

    public NetworkStack getCurrentStack() {
        return currentStack;
    }

    /**
     * If the current stack has no policy, nothing happens. If retry returns, currentStack is left
     * unchanged. The stack changes only when retry throws.
     */
    public void onError(VolleyError error) {
        RetryPolicy currentRetryPolicy = currentStack.getRetryPolicy();
        if (currentRetryPolicy != null) {
            Logger.debug(TAG, "current stack: " + (NetworkStack.typeOf(currentStack) == 1 ? "socket" : "http")
                    + " maxRetryCount: " + currentRetryPolicy.getMaxRetryCount()
                    + " currentRetryCount: " + currentRetryPolicy.getCurrentRetryCount());

            try {
                currentRetryPolicy.retry(error);
            } catch (VolleyError retryError) {
                // Any type other than 1 is treated as HTTP, so the switch goes to the socket
                // stack. If the target slot is empty, switchStack only logs. The stack switched to
                // keeps the policy it was given at build.
                if (NetworkStack.typeOf(currentStack) == 1) {
                    Logger.debugWithThrowable(TAG, "current stack is socket, change network stack to http by error: ", retryError);
                    switchStack(this.httpStack, "http stack is null, use default stack");
                } else {
                    Logger.debugWithThrowable(TAG, "current stack is http, change network stack to socket by error: ", retryError);
                    switchStack(this.socketStack, "socket stack is null, use default stack");
                }
            }
        }
    }

    /**
     * Only the current stack's policy is replaced; the other stack's policy is left as it is, and
     * a stack with no policy stays without one.
     */
    public void resetRetryPolicy() {
        RetryPolicy currentRetryPolicy = currentStack.getRetryPolicy();
        if (currentRetryPolicy != null) {
            currentStack.setRetryPolicy(new StackRetryPolicy(currentRetryPolicy.getMaxRetryCount()));
        }
    }

    public final void switchStack(NetworkStack targetStack, String msgIfNull) {
        if (targetStack == null) {
            Logger.debug(TAG, msgIfNull);
            return;
        }
        currentStack = targetStack;
    }

    /**
     * Type 2 comes from the port constructor and uses an HttpNetworkStack. Type 1 comes from the
     * socketPort constructor with a caller-supplied base stack. Whichever of port and socketPort is
     * unused is -1.
     */
    public static class NetworkStack {
        public final BaseNetworkStack baseStack;
        public final String baseUrl;
        public final int port;
        public final int socketPort;
        public final String path;
        public final int type;
        public RetryPolicy retryPolicy;
        public String url;
        /**
         * No constructor sets this, so it is 0 until setTimeout is called. SocketNetworkStack
         * passes it to the socket as the read timeout.
         */
        public int timeout;

        public NetworkStack(BaseNetworkStack baseStack, int type, String baseUrl, String path, int port, int socketPort) {
            this.baseStack = baseStack;
            this.type = type;
            this.baseUrl = baseUrl;
            this.port = port;
            this.socketPort = socketPort;
            this.path = path;
        }

        public NetworkStack(String baseUrl, String path, int port) {
            this(new HttpNetworkStack(), 2, baseUrl, path, port, -1);
        }

        public NetworkStack(BaseNetworkStack baseStack, String baseUrl, String path, int socketPort) {
            this(baseStack, 1, baseUrl, path, -1, socketPort);
        }

        public String getUrl() {
            if (TextUtils.isEmpty(this.baseUrl)) return "";

            if (!TextUtils.isEmpty(this.url)) {
                return this.url;
            }

            String prefix = this.baseUrl.endsWith("/") ? this.baseUrl : this.baseUrl + "/";

            this.url = prefix + this.path;
            return url;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public int getPort() {
            return port;
        }

        public int getSocketPort() {
            return socketPort;
        }

        public String getPath() {
            return path;
        }

        public BaseNetworkStack getBaseStack() {
            return baseStack;
        }

        public int getTimeout() {
            return this.timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public int getType() {
            return type;
        }

        public RetryPolicy getRetryPolicy() {
            return retryPolicy;
        }

        public void setRetryPolicy(RetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
        }

        public static int typeOf(NetworkStack stack) {
            return stack.type;
        }
    }

}
