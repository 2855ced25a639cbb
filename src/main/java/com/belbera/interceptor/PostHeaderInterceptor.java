package com.belbera.interceptor;

/**
 * The interceptor of PostApiClient: its requests carry the same platform and version headers as
 * ApiClient's.
 */
public class PostHeaderInterceptor extends HeaderInterceptor {
}
