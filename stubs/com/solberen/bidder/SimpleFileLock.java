// Stand-in for the remote code loader SDK's missing com.solberen.bidder.SimpleFileLock, which ClassLoaderManager calls.
package com.solberen.bidder;

/**
 * A lock that keeps two loaders from writing the SDK file at once.
 */
abstract class SimpleFileLock {

    /**
     * True when the lock was taken; false when another holder has it.
     */
    abstract boolean tryLock();

    abstract void release() throws SimpleFileLockAccessException;

    static class SimpleFileLockAccessException extends Exception {
        SimpleFileLockAccessException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
