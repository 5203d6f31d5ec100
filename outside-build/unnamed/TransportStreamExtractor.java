/*
 * Parses a transport stream of 188-byte packets that begin with the 0x47 sync byte, and sends each
 * packet's payload to the PayloadReader registered for its PID. read is called repeatedly. While
 * seekingEnabled is true and the input length is known, it first spends several calls measuring
 * the duration from the first and last PCR, then publishes a seek map once. After that, each call
 * fills packetBuffer, finds the next sync byte and hands one packet to its reader. seek resets the
 * PCR adjuster, the buffer, the continuity counters and every payload reader, so parsing can
 * restart at a new position.
 */
package unnamed;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.util.Collections;
import java.util.List;

public final class TransportStreamExtractor implements StreamExtractor {

    public final int flags;
    public final List timestampAdjusters;
    /**
     * Holds up to 9400 bytes, which is 50 packets of 188 bytes. position marks the next unread
     * byte and limit marks the end of the bytes read from input.
     */
    public final ParsableBuffer packetBuffer;
    public final SparseBooleanArray seenPids;
    public final SparseBooleanArray ignoredPids;
    /**
     * Maps PID to PayloadReader. Only PID 0 is registered by the constructor, and packets for PIDs
     * with no entry are skipped.
     */
    public final SparseArray payloadReaders;
    /**
     * Last continuity counter seen for each PID. It is used to drop repeated packets and to make a
     * reader seek after a gap, and it is cleared on seek.
     */
    public final SparseIntArray continuityCounters;
    public final OutputTimestampAdjuster timestampAdjuster;
    public final DurationReader durationReader;
    public TrackOutputHost extractorOutput;
    public final OutputOptions output;

    /**
     * PID whose PCR the duration is measured from. It starts at -1, and any value of 0 or less
     * makes the duration phase finish without reading.
     */
    public int pcrPid;
    public boolean seekingEnabled;
    public boolean seekMapSet;
    /**
     * Set when seekingEnabled turns true while a packet is being consumed, so that the next read
     * restarts from byte 0 with all state reset.
     */
    public boolean pendingSeekRestart;
    public TsSeeker seeker;
    public int unusedCounter;

    @Override
    public void init(TrackOutputHost extractorOutput) {
        TrackOutputHost output;
        // When bit 0 of flags is clear, the output is wrapped with timestampAdjuster; when it is
        // set, the given output is used as is.
        if ((flags & 1) == 0) {
            output = new TrackOutputHostWrapper(extractorOutput,
                    timestampAdjuster);
        } else {
            output = extractorOutput;
        }
        this.extractorOutput = output;
    }

    @Override
    public void seek(long positionUs, long durationUs) {
        SparseArray sparseArray = payloadReaders;
        List list = timestampAdjusters;
        int i = 0;
        int size = list.size();
        for (int i3 = 0; i3 < size; i3++) {
            PcrTimestampAdjuster pcrTimestampAdjuster = (PcrTimestampAdjuster) list.get(i3);
            // -9223372036854775807L serves as the unset-time marker throughout this class.
            long offset;
            synchronized (pcrTimestampAdjuster) {
                offset = pcrTimestampAdjuster.timestampOffset;
            }
            // reset when no offset is known yet, or when the first timestamp differs from the target
            boolean reset = offset == -9223372036854775807L;
            if (!reset) {
                long j2 = pcrTimestampAdjuster.getFirstTimestamp();
                // Example: a first timestamp of 0, or one exactly equal to durationUs, keeps the
                // adjuster. Any other known first timestamp resets it to durationUs.
                reset = j2 != -9223372036854775807L && j2 != 0L && j2 != durationUs;
            }
            if (reset) {
                pcrTimestampAdjuster.reset(durationUs);
            }
        }
        // A target of 0, as passed by the restart from the start, leaves the seeker's target
        // unchanged.
        if (durationUs != 0L) {
            TsSeeker seeker = this.seeker;
            if (seeker != null) {
                seeker.setSeekTargetUs(durationUs);
            }
        }
        // Clearing the counters makes the next packet for every PID count as in sequence, and each
        // registered reader is told to seek.
        packetBuffer.reset(0);
        continuityCounters.clear();
        while (i < sparseArray.size()) {
            ((PayloadReader) sparseArray.valueAt(i)).seek();
            i++;
        }
    }

    @Override
    public void release() {

    }

    @Override
    public boolean sniff(StreamInput input) {
        byte[] data = packetBuffer.data;
        BufferedStreamInput extractorInput = (BufferedStreamInput) input;
        // Peeks 940 bytes, five packets' worth, without consuming them. The largest index checked
        // is 187 + 4 * 188 = 939, so this window is always large enough.
        extractorInput.peekFully(data, 0, 940, false);
        // 查找连续的 sync bytes
        for (int start = 0; start < 188; start++) {
            boolean allSync = true;
            for (int i = 0; i < 5; i++) {
                if (data[start + i * 188] != (byte) 0x47) {
                    allSync = false;
                    break;
                }
            }
            if (allSync) {
                extractorInput.skipFully(start, false);
                return true;
            }
        }
        return false;
    }

    @Override
    public int read(StreamInput input, SeekPosition positionHolder) throws StreamParseException {
        // Returns 0 to be called again, 1 after storing in positionHolder the byte position to
        // continue from, and -1 at end of input.
        long length = input.getLength();
        if (seekingEnabled) {
            long seekPosition = -9223372036854775807L;
            DurationReader durationReader = this.durationReader;
            // Duration is measured in steps over several calls, with progress kept in
            // durationReader: first the last PCR from the file tail, then the first PCR from the
            // head, then the difference.
            if (length != -1L && !durationReader.done) {
                int i3 = this.pcrPid;
                PcrTimestampAdjuster pcrTimestampAdjuster = durationReader.pcrTimestampAdjuster;
                ParsableBuffer parsableByteArray = durationReader.buffer;
                if (i3 <= 0) {
                    durationReader.finish(input);
                    return 0;
                }
                if (!durationReader.lastPcrRead) {
                    long length2 = input.getLength();
                    // The tail window is at most 112800 bytes (600 packets). For a 50000-byte
                    // input it covers the whole file, and tailStart is 0.
                    int i = (int) Math.min(112800L, length2);
                    long tailStart = length2 - i;
                    // Until the input sits at the window start, this call only requests the move
                    // and returns; the next call does the reading.
                    if (input.getPosition() != tailStart) {
                        positionHolder.position = tailStart;
                        return 1;
                    }
                    parsableByteArray.reset(i);
                    input.resetPeekPosition();
                    input.peekFully(parsableByteArray.data, 0, i);
                    int start = parsableByteArray.position;
                    int end = parsableByteArray.limit;
                    int i4 = end - 188;
                    // scan backwards for a packet surrounded by five consecutive sync bytes
                    loop3:
                    while (i4 >= start) {
                        byte[] data = parsableByteArray.data;
                        int i6 = 0;
                        // Any run of five hits among the nine offsets -4 to 4 must include offset
                        // 0, so i4 itself is always a sync byte. A miss resets the run count.
                        for (int i5 = -4; i5 <= 4; i5++) {
                            int i7 = i5 * 188 + i4;
                            if (i7 < start || i7 >= end || data[i7] != 71) {
                                i6 = 0;
                            } else if (++i6 == 5) {
                                long j = TsUtil.readPcr(parsableByteArray, i4, i3);
                                if (j != -9223372036854775807L) {
                                    seekPosition = j;
                                    break loop3;
                                }
                                // Five sync bytes were found but there is no PCR at i4, so the
                                // inner scan stops and the next try is one byte earlier.
                                break;
                            }
                        }
                        i4--;
                    }
                    // The marker is stored when no PCR was found, and that ends measuring on the
                    // next call.
                    durationReader.lastPcr = seekPosition;
                    durationReader.lastPcrRead = true;
                    return 0;
                }
                if (durationReader.lastPcr == -9223372036854775807L) {
                    durationReader.finish(input);
                    return 0;
                }
                if (!durationReader.firstPcrRead) {
                    int i = (int) Math.min(112800L, input.getLength());
                    // The head scan needs the input at byte 0, which is requested the same way as
                    // the move to the tail.
                    if (input.getPosition() != 0L) {
                        positionHolder.position = 0L;
                        return 1;
                    }
                    parsableByteArray.reset(i);
                    input.resetPeekPosition();
                    input.peekFully(parsableByteArray.data, 0, i);
                    int i2 = parsableByteArray.position;
                    int end = parsableByteArray.limit;
                    long j;
                    while (true) {
                        if (i2 >= end) {
                            j = -9223372036854775807L;
                            break;
                        }
                        // Unlike the tail scan, every 0x47 byte is tried here without checking the
                        // neighbouring packets.
                        if (parsableByteArray.data[i2] == 71) {
                            j = TsUtil.readPcr(parsableByteArray, i2, i3);
                            if (j != -9223372036854775807L) {
                                break;
                            }
                        }
                        i2++;
                    }
                    durationReader.firstPcr = j;
                    durationReader.firstPcrRead = true;
                    return 0;
                }
                long j2 = durationReader.firstPcr;
                if (j2 == -9223372036854775807L) {
                    durationReader.finish(input);
                    return 0;
                }
                // Duration is the adjusted last PCR minus the adjusted first PCR, with the first
                // adjusted before the last.
                long startUs = pcrTimestampAdjuster.adjustTimestamp(j2);
                durationReader.durationUs = pcrTimestampAdjuster.adjustLaterTimestamp(durationReader.lastPcr) - startUs;
                durationReader.finish(input);
                return 0;
            }
            // Runs only once. With a measured duration, a TsSeeker over bytes 0 to length with
            // 188-byte packets supplies the seek map; otherwise a DurationOnlySeekMap carries the
            // duration value.
            if (!seekMapSet) {
                seekMapSet = true;
                long j = durationReader.durationUs;
                if (j != -9223372036854775807L) {
                    PcrTimestampAdjuster pcrTimestampAdjuster2 = durationReader.pcrTimestampAdjuster;
                    int i = this.pcrPid;
                    AuthHelper authHelper = new AuthHelper((byte) 15);
                    PcrSearcher pcrSearcher = new PcrSearcher(i, pcrTimestampAdjuster2);
                    TsSeeker seeker = this.seeker = new TsSeeker(authHelper, pcrSearcher, j, 1L + j, 0L, length, 188L, 940);
                    this.extractorOutput.seekMap(seeker.seekMap);
                } else {
                    this.extractorOutput.seekMap(new DurationOnlySeekMap(j));
                }
            }
            // After a restart is requested, all parsing state is reset and, unless the input is
            // already at byte 0, this call asks to be repositioned there.
            if (this.pendingSeekRestart) {
                this.pendingSeekRestart = false;
                seek(0L, 0L);
                if (input.getPosition() != 0L) {
                    positionHolder.position = 0L;
                    return 1;
                }
            }
            TsSeeker seeker = this.seeker;
            // While the seeker has a pending seek, it handles the read in place of packet parsing.
            if (seeker != null && seeker.pendingSeek != null) {
                return seeker.handlePendingSeek(input, positionHolder);
            }
        }
        ParsableBuffer parsableByteArray2 = this.packetBuffer;
        byte[] data = parsableByteArray2.data;
        // move the unread bytes to the front when less than one packet fits
        if (9400 - parsableByteArray2.position < 188) {
            // Example: position 9300 with limit 9400 leaves 100 unread bytes. These move to index
            // 0, leaving 9300 bytes of room after them.
            int a = parsableByteArray2.bytesLeft();
            if (a > 0) {
                System.arraycopy(data, parsableByteArray2.position, data, 0, a);
            }
            parsableByteArray2.setData(a, data);
        }
        // Reads into the free tail until at least one whole packet is buffered; a short read just
        // loops.
        while (parsableByteArray2.bytesLeft() < 188) {
            int limit = parsableByteArray2.limit;
            int read = input.read(data, limit, 9400 - limit);
            if (read == -1) {
                // At end of input, each PES reader in state 1, or in state 3 with payloadSize -1,
                // gets a final consume with flag 1 and an empty buffer before -1 is returned.
                for (int i = 0; i < payloadReaders.size(); i++) {
                    PayloadReader payloadReader = (PayloadReader) payloadReaders.valueAt(i);
                    if (payloadReader instanceof PesPayloadReader) {
                        PesPayloadReader pesReader = (PesPayloadReader) payloadReader;
                        int state = pesReader.state;
                        if (state == 3 && pesReader.payloadSize == -1 || state == 1) {
                            pesReader.consume(1, new ParsableBuffer());
                        }
                    }
                }
                return -1;
            }
            parsableByteArray2.setLimit(limit + read);
        }
        int i8 = parsableByteArray2.position;
        int i9 = parsableByteArray2.limit;
        byte[] packetData = parsableByteArray2.data;
        // Bytes before the next sync byte are discarded. If no sync byte is found, position
        // reaches limit.
        while (i8 < i9 && packetData[i8] != (byte) 71) {
            i8++;
        }
        parsableByteArray2.setPosition(i8);
        int packetEnd = i8 + 188;
        int limit = parsableByteArray2.limit;
        // A packet cut off by the end of the buffer is left for the next call, which compacts and
        // refills first.
        if (packetEnd > limit) {
            return 0;
        }
        // readInt consumes the 4-byte header, so the position now sits just after it.
        int header = parsableByteArray2.readInt();
        // When bit 0x800000 is set, the whole packet is skipped.
        if ((8388608 & header) != 0) {
            parsableByteArray2.setPosition(packetEnd);
            return 0;
        }
        int i10;
        // Bit 0x400000 becomes flag bit 1 passed to consume. Flag bit 2 is added below from the
        // adaptation field.
        if ((4194304 & header) != 0) {
            i10 = 1;
        } else {
            i10 = 0;
        }
        // The PID is the 13 bits under mask 0x1FFF00, shifted down by 8. Bit 0x20 marks an
        // adaptation field, and bit 0x10 marks a payload; without a payload no reader is looked
        // up.
        int pid = (2096896 & header) >> 8;
        boolean adaptationFieldExists = (header & 32) != 0;
        PayloadReader payloadReader = null;
        if ((header & 16) != 0) {
            payloadReader = (PayloadReader) this.payloadReaders.get(pid);
        }
        if (payloadReader == null) {
            parsableByteArray2.setPosition(packetEnd);
            return 0;
        }
        int i11 = header & 15;
        // The default is one below the current counter, so the first packet for a PID, or the
        // first after a seek, counts as in sequence.
        int previous = this.continuityCounters.get(pid, i11 - 1);
        this.continuityCounters.put(pid, i11);
        // An equal counter marks a repeated packet, which is dropped. Counters wrap modulo 16, so
        // 15 followed by 0 is in sequence, while 3 followed by 5 makes the reader seek before
        // consuming.
        if (previous == i11) {
            parsableByteArray2.setPosition(packetEnd);
            return 0;
        }
        if (i11 != ((previous + 1) & 15)) {
            payloadReader.seek();
        }
        if (adaptationFieldExists) {
            // The length byte counts the bytes after itself. One of those, the flags byte, is read
            // here, which is why length - 1 bytes are skipped.
            int adaptationLength = parsableByteArray2.readUnsignedByte();
            if ((parsableByteArray2.readUnsignedByte() & 64) != 0) {
                i10 |= 2;
            }
            parsableByteArray2.skipBytes(adaptationLength - 1);
        }
        boolean wasSeekingEnabled = this.seekingEnabled;
        // Packets on ignored PIDs still reach their reader while seekingEnabled is true.
        if (wasSeekingEnabled || !this.ignoredPids.get(pid, false)) {
            // The limit is narrowed to the packet end so the reader cannot read into the next
            // packet, and it is restored afterwards.
            parsableByteArray2.setLimit(packetEnd);
            payloadReader.consume(i10, parsableByteArray2);
            parsableByteArray2.setLimit(limit);
        }
        // Detects seekingEnabled turning on during this consume. With a known length, the next
        // call then restarts from the start.
        if (!wasSeekingEnabled && this.seekingEnabled && length != -1L) {
            this.pendingSeekRestart = true;
        }
        parsableByteArray2.setPosition(packetEnd);
        return 0;
    }

    public TransportStreamExtractor(int type, OutputTimestampAdjuster timestampAdjuster, PcrTimestampAdjuster pcrTimestampAdjuster, OutputOptions output) {
        this.output = output;
        flags = type;
        this.timestampAdjuster = timestampAdjuster;
        // Holds the single PCR adjuster, which is the one seek resets.
        this.timestampAdjusters = Collections.singletonList(pcrTimestampAdjuster);
        packetBuffer = new ParsableBuffer(0, new byte[9400]);
        seenPids = new SparseBooleanArray();
        ignoredPids = new SparseBooleanArray();
        payloadReaders = new SparseArray();
        continuityCounters = new SparseIntArray();
        durationReader = new DurationReader((byte) 1);
        extractorOutput = TrackOutputHost.NONE;
        pcrPid = -1;
        seenPids.clear();
        payloadReaders.clear();
        SparseArray data = new SparseArray();
        int size = data.size();
        for (int i = 0; i < size; i++) {
            payloadReaders.put(data.keyAt(i), (PayloadReader) data.valueAt(i));
        }
        // The PID 0 reader is built on a FlagCacheState that holds this extractor and a 4-byte bit
        // buffer. It is the only reader present after construction.
        FlagCacheState flagCacheState = new FlagCacheState();
        flagCacheState.extractor = this;
        byte[] scratch = new byte[4];
        flagCacheState.bitBuffer = new BitBuffer(4, scratch);
        payloadReaders.put(0, new SectionPayloadReader(flagCacheState));
    }
}
