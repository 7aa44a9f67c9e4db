/*
 * Common contract that lets an owner cancel a repository's pending work with one stop() call.
 */
package com.pellenia.pellenia.repository;

/**
 * Base of the injected repositories. stop() cancels their pending requests.
 */
public interface Repository {
    void stop();
}
