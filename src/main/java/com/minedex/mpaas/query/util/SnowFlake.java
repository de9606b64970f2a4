/*
 * Generates 64-bit ids from a millisecond offset, a 10-bit worker number and a 12-bit counter
 * within each millisecond. nextId is synchronized, so one instance, such as the shared worker-0
 * one, keeps its last time and counter consistent across threads.
 */
package com.minedex.mpaas.query.util;

/**
 * 雪花算法主键: 41位毫秒时间 | 10位机器号 | 12位序号
 */
public class SnowFlake {

    private static final long EPOCH = 1577836800000L;
    private static final SnowFlake INSTANCE = new SnowFlake(0);

    private final long workerId;
    private long lastTime = -1L;
    private long sequence = 0L;

    public SnowFlake(long workerId) {
        // Only the low 10 bits are kept, so worker 1025 becomes worker 1.
        this.workerId = workerId & 0x3FF;
    }

    public static SnowFlake instance() {
        return INSTANCE;
    }

    public synchronized long nextId() {
        long now = System.currentTimeMillis();
        // A clock that reads earlier than the last id's time is treated as still at that time, so
        // ids do not go backwards.
        if (now < lastTime) {
            now = lastTime;
        }
        if (now == lastTime) {
            sequence = (sequence + 1) & 0xFFF;
            // After 4096 ids in one millisecond the counter wraps to 0, and the loop spins until
            // the clock passes that millisecond.
            if (sequence == 0) {
                while (now <= lastTime) {
                    now = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0L;
        }
        lastTime = now;
        // Example: 1000 ms after EPOCH, with worker 5 and sequence 3, the id is 1000<<22
        // (4194304000) plus 5<<12 (20480) plus 3, which is 4194324483.
        return ((now - EPOCH) << 22) | (workerId << 12) | sequence;
    }
}
