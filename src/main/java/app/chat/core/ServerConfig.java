/*
 * Holds the connection settings for a chat server and is created through a fluent builder. Callers
 * chain the builder's setters, each of which stores one value and returns the same builder, then
 * call build. build runs the constructor, which copies every builder field through the builder's
 * static getters. Nothing is validated, so unset fields stay null, false or 0. Only host, secure
 * and autoReconnect are fixed once built; the other fields stay public and writable.
 */
package app.chat.core;

import java.util.Date;

import oracle.cloud.bots.mobile.core.AuthenticationTokenProvider;
import oracle.cloud.bots.mobile.core.util.DateTimeUtils;

public class ServerConfig
{
    public final String host;
    public String channelId;
    public String userId;
    public String accessToken;
    public final boolean secure;
    public final boolean autoReconnect;
    public int retryLimit;
    public long pollIntervalMs;
    public long connectTimeoutMs;
    /**
     * Stored next to accessToken, tokenRefreshEnabled and tokenProvider; none of them is checked
     * or used in this class.
     */
    public Date expiryDate;
    public boolean tokenRefreshEnabled;
    public AuthenticationTokenProvider tokenProvider;
    /**
     * Each field is read at build time, so later builder changes don't reach this config;
     * expiryDate and tokenProvider refer to the same objects the builder holds, not copies.
     */
    public ServerConfig(ServerConfigBuilder builder)
    {
        this.host = ServerConfigBuilder.getHost(builder);
        this.channelId =  ServerConfigBuilder.getChannelId(builder);
        this.userId = ServerConfigBuilder.getUserId(builder);
        this.accessToken = ServerConfigBuilder.getAccessToken(builder);
        this.secure = ServerConfigBuilder.isSecure(builder);
        this.autoReconnect = ServerConfigBuilder.isAutoReconnect(builder);
        this.retryLimit = ServerConfigBuilder.getRetryLimit(builder);
        this.pollIntervalMs = ServerConfigBuilder.getPollIntervalMs(builder);
        this.connectTimeoutMs = ServerConfigBuilder.getConnectTimeoutMs(builder);
        this.expiryDate = ServerConfigBuilder.getExpiryDate(builder);
        this.tokenProvider = ServerConfigBuilder.getTokenProvider(builder);
        this.tokenRefreshEnabled = ServerConfigBuilder.isTokenRefreshEnabled(builder);

    }
    
    /**
     * Returns a new, empty builder on each call, so settings are never shared between builders.
     */
    public static ServerConfigBuilder builder()
    {
        return new ServerConfigBuilder();
    }

    /**
     * Every field is public, so values can also be assigned directly, which skips the
     * seconds-to-milliseconds conversion done by the two interval setters.
     */
    public static final class ServerConfigBuilder
    {
        // host name of the chat server
        public String host;
        // id of the channel
        public String channelId;
        // id of the client user
        public String userId;
        // token sent as bearer authorization
        public String accessToken;
        public boolean secure;
        public boolean autoReconnect;
        public int retryLimit;
        // poll interval in milliseconds
        public long pollIntervalMs;
        // connection timeout in milliseconds
        public long connectTimeoutMs;
        public Date expiryDate;
        public boolean tokenRefreshEnabled;

        public AuthenticationTokenProvider tokenProvider;

        public ServerConfigBuilder(){

        }

        /**
         * Static accessors that take the builder as an argument; the ServerConfig constructor
         * reads each field through them.
         */
        public static  String getHost(ServerConfigBuilder builder){
            return builder.host;
        }

        public static  String getChannelId(ServerConfigBuilder builder){
            return builder.channelId;
        }

        public static AuthenticationTokenProvider getTokenProvider(ServerConfigBuilder builder){
            return builder.tokenProvider;
        }

        public static  boolean isTokenRefreshEnabled(ServerConfigBuilder builder){
            return builder.tokenRefreshEnabled;
        }

        public static  String getUserId(ServerConfigBuilder builder){
            return builder.userId;
        }

        public static  String getAccessToken(ServerConfigBuilder builder){
            return builder.accessToken;
        }

        public static  boolean isSecure(ServerConfigBuilder builder){
            return builder.secure;
        }

        public static  boolean isAutoReconnect(ServerConfigBuilder builder){
            return builder.autoReconnect;
        }

        public static  int getRetryLimit(ServerConfigBuilder builder){
            return builder.retryLimit;
        }

        public static  long getPollIntervalMs(ServerConfigBuilder builder){
            return builder.pollIntervalMs;
        }

        public static  long getConnectTimeoutMs(ServerConfigBuilder builder){
            return builder.connectTimeoutMs;
        }

        public static  Date getExpiryDate(ServerConfigBuilder builder){
            return builder.expiryDate;
        }

        public ServerConfigBuilder setHost(String host)
        {
            this.host = host;
            return this;
        }

        public ServerConfigBuilder setChannelId(String channelId)
        {
            this.channelId = channelId;
            return this;
        }

        public ServerConfigBuilder setUserId(String userId)
        {
            this.userId = userId;
            return this;
        }

        public ServerConfigBuilder setAccessToken(String accessToken)
        {
            this.accessToken = accessToken;
            return this;
        }

        public ServerConfigBuilder setExpiryDate(Date expiryDate)
        {
            this.expiryDate = expiryDate;
            return this;
        }

        public ServerConfigBuilder setAutoReconnect(boolean autoReconnect)
        {
            this.autoReconnect = autoReconnect;
            return this;
        }

        public ServerConfigBuilder setSecure(boolean secure)
        {
            this.secure = secure;
            return this;
        }

        public ServerConfigBuilder setTokenRefreshEnabled(boolean tokenRefreshEnabled)
        {
            this.tokenRefreshEnabled = tokenRefreshEnabled;
            return this;
        }

        /**
         * Unlike the other setters, this one doesn't store the argument as given: it stores the
         * result of DateTimeUtils.secToMilliSec, so callers pass the value in seconds, as the
         * parameter name says, and not in milliseconds.
         */
        public ServerConfigBuilder setConnectTimeoutMs(long intervalInSeconds)
        {
            this.connectTimeoutMs = DateTimeUtils.secToMilliSec(intervalInSeconds);
            return this;
        }

        public ServerConfigBuilder setRetryLimit(int retryLimit)
        {
            this.retryLimit = retryLimit;
            return this;
        }

        /**
         * Converts the argument with DateTimeUtils.secToMilliSec before storing it, the same way
         * setConnectTimeoutMs does.
         */
        public ServerConfigBuilder setPollIntervalMs(long intervalInSeconds)
        {
            this.pollIntervalMs =  DateTimeUtils.secToMilliSec(intervalInSeconds);
            return this;
        }

        public ServerConfigBuilder setTokenProvider( AuthenticationTokenProvider tokenProvider )
        {
            this.tokenProvider = tokenProvider;
            return this;
        }

        /**
         * Can be called more than once; each call returns a separate config holding the builder's
         * values at that moment.
         */
        public ServerConfig build()
        {
            return new ServerConfig(this);
        }
    }
}
