// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served; it needs Play
// services): jobs are run by starting their JobService with ACTION_EXECUTE right away; a recurring
// job stays registered until cancelled.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {

    private final Builder builder;

    private Job(Builder builder) {
        this.builder = builder;
    }

    @Override
    public String getService() {
        return builder.service == null ? null : builder.service.getName();
    }

    Class<? extends JobService> getServiceClass() {
        return builder.service;
    }

    @Override
    public String getTag() {
        return builder.tag;
    }

    @Override
    public JobTrigger getTrigger() {
        return builder.trigger;
    }

    @Override
    public int getLifetime() {
        return builder.lifetime;
    }

    @Override
    public boolean isRecurring() {
        return builder.recurring;
    }

    @Override
    public boolean shouldReplaceCurrent() {
        return builder.replaceCurrent;
    }

    @Override
    public RetryStrategy getRetryStrategy() {
        return builder.retryStrategy;
    }

    @Override
    public Bundle getExtras() {
        return builder.extras;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private JobTrigger trigger = Trigger.NOW;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private boolean recurring;
        private boolean replaceCurrent;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private Bundle extras;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Job build() {
            if (service == null || tag == null) {
                throw new ValidationEnforcer.ValidationException("JobParameters is invalid: service and tag are required");
            }
            return new Job(this);
        }
    }
}
