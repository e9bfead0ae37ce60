/*
 * Stand-in for OkGo's cache modes (com.lzy.okgo.cache): the two this app names.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Use a kept reply if there is one, else ask the server. */
    IF_NONE_CACHE_REQUEST,
    /** Ask the server and keep a good reply; when the request fails, hand on the kept reply. */
    REQUEST_FAILED_READ_CACHE
}
