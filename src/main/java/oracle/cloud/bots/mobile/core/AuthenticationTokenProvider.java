package oracle.cloud.bots.mobile.core;

/**
 * Implemented by the host app: hands the SDK a fresh JWT whose payload holds channelId, userId and
 * exp.
 */
public interface AuthenticationTokenProvider {

    String getAuthToken();
}
