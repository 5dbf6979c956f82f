// Stand-in for the remote code loader SDK's missing com.solberen.bidder.ContextFileLock, which ClassLoaderManager calls.
package com.solberen.bidder;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * A file lock on a lock file in the app's files folder; it holds across processes and, through
 * the in-process check, across threads.
 */
class ContextFileLock extends SimpleFileLock {
    private final File mLockFile;
    private RandomAccessFile mFile;
    private FileLock mLock;

    ContextFileLock(Context context) {
        mLockFile = new File(context.getFilesDir(), "monetcore.lock");
    }

    @Override
    synchronized boolean tryLock() {
        if (mLock != null) {
            return false;
        }
        try {
            mFile = new RandomAccessFile(mLockFile, "rw");
            FileChannel channel = mFile.getChannel();
            mLock = channel.tryLock();
            if (mLock == null) {
                mFile.close();
                mFile = null;
                return false;
            }
            return true;
        } catch (IOException | OverlappingFileLockException e) {
            closeQuietly();
            return false;
        }
    }

    @Override
    synchronized void release() throws SimpleFileLockAccessException {
        if (mLock == null) {
            return;
        }
        try {
            mLock.release();
            mFile.close();
        } catch (IOException e) {
            throw new SimpleFileLockAccessException("Cannot release " + mLockFile, e);
        } finally {
            mLock = null;
            mFile = null;
        }
    }

    private void closeQuietly() {
        mLock = null;
        if (mFile != null) {
            try {
                mFile.close();
            } catch (IOException ignored) {
                // nothing to do
            }
            mFile = null;
        }
    }
}
