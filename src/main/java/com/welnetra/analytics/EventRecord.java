/*
 * Collects a start time, a sequence number and an end time through a chained builder, then packs
 * them into one Params payload under keys 3001, 3002 and 3003.
 */
package com.welnetra.analytics;

import com.welnetra.base.collection.Params;

public class EventRecord {
    private Params payload;

    private EventRecord(PayloadBuilder payloadBuilder) {
        // Fields the builder never set are passed on as null.
        this.payload = Params
                .of(3001, payloadBuilder.startTime)
                .put(3002, payloadBuilder.sequence)
                .put(3003, payloadBuilder.endTime);
    }

    public static PayloadBuilder builder() {
        return new PayloadBuilder();
    }

    public Params getPayload() {
        return payload;
    }

    /**
     * Each setter returns the builder so calls chain. build() can run repeatedly, and each call
     * makes a new record from the current values.
     */
    public static final class PayloadBuilder {
        Long startTime;
        Integer sequence;
        Long endTime;

        private PayloadBuilder() {
        }

        public PayloadBuilder setStartTime(Long startTime) {
            this.startTime = startTime;
            return this;
        }

        public PayloadBuilder setSequence(Integer sequence) {
            this.sequence = sequence;
            return this;
        }

        public PayloadBuilder setEndTime(Long endTime) {
            this.endTime = endTime;
            return this;
        }

        public EventRecord build() {
            return new EventRecord(this);
        }
    }
}
