/*
 * Finds byte positions in an Ogg stream by granule position, driven by a state machine held in
 * seekState. On first use it jumps near the end and walks the final pages to learn the total
 * granule count. Each later seek narrows a byte range by interpolated bisection using page
 * granules, then steps page by page to the last page before the target. seek returns a byte
 * position the caller must move the input to before calling again, or a negative value when
 * finished. startSeek must be called to enter the bisection state.
 */
package unnamed;

import java.io.EOFException;

public final class OggSeeker implements Seeker {
    public final long endOffset;
    public long endPosition;
    public long endGranule;
    public final DataSource dataSource;
    public final OggPageReader pageReader = new OggPageReader();
    public final long startOffset;
    public long startPosition;
    public long startGranule;
    // 0: seek to end, 1: read last page, 2: seek, 3: skip to target page, 4: idle
    public byte seekState;
    public long targetGranule;
    public long totalGranules;
    public long positionBeforeSeekToEnd;

    public OggSeeker(DataSource dataSource, long startOffset, long endOffset, long firstPageSize, long firstPageGranule, boolean firstPageIsLast) {
        // Requires a non-negative start and a non-empty byte range.
        Assertions.checkArgument(startOffset >= 0L && endOffset > startOffset);
        this.dataSource = dataSource;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        // When the first page already spans the whole range or is the last page, its granule is
        // the total, so the end scan is skipped and the seeker starts idle.
        if (firstPageSize != endOffset - startOffset && !firstPageIsLast) {
            this.seekState = 0;
        } else {
            this.totalGranules = firstPageGranule;
            this.seekState = 4;
        }
    }

    @Override
    public SeekMap createSeekMap() {
        // A zero total means the end scan has not produced a count yet, so no seek map is offered.
        if (this.totalGranules != 0L) {
            return new OggSeekMap(this);
        }
        return null;
    }

    @Override
    public void startSeek(long timeUs) {
        // Clamps the target into 0..totalGranules-1 and resets the search range to the whole
        // stream. For example, with 1000 total granules a request of 5000 becomes 999.
        this.targetGranule = MathUtil.clamp(timeUs, 0L, this.totalGranules - 1L);
        this.seekState = 2;
        this.startPosition = this.startOffset;
        this.endPosition = this.endOffset;
        this.startGranule = 0L;
        this.endGranule = this.totalGranules;
    }

    @Override
    public long seek(ExtractorInput input) throws EOFException, ParserException {
        byte state = this.seekState;
        long endOffset = this.endOffset;
        OggPageReader pageReader = this.pageReader;
        switch (state) {
            case 0: {
                // Remembers the current position so the caller can be sent back there after the
                // end scan.
                long position = this.positionBeforeSeekToEnd = input.getPosition();
                this.seekState = 1;
                // Jump close to the end of the stream to look for the last page
                long lastPageSearchStart = endOffset - 65307L;
                // If the input is already past that point, it falls through and scans from where
                // it is.
                if (lastPageSearchStart > position) {
                    return lastPageSearchStart;
                }
                break;
            }
            // The caller has moved the input, so state 1 goes straight to the end scan.
            case 1:
                break;
            case 2: {
                long nextPosition;
                // The range has collapsed to a single position, so bisection ends.
                if (this.startPosition == this.endPosition) {
                    nextPosition = -1L;
                } else {
                    long position = input.getPosition();
                    // With no page before endPosition, the seek retries from startPosition. If the
                    // input is already at startPosition, the stream has no usable page.
                    if (!pageReader.skipToNextPage(input, this.endPosition)) {
                        nextPosition = this.startPosition;
                        if (nextPosition == position) {
                            ParseErrors.malformed("No ogg page can be found.");
                            return 0L;
                        }
                    } else {
                        pageReader.populate(input, false);
                        input.resetPeekPosition();
                        long granule = pageReader.granulePosition;
                        long granuleDistance = this.targetGranule - granule;
                        int pageSize = pageReader.headerSize + pageReader.bodySize;
                        // A page landing 0 to 72000 granules before the target ends bisection. For
                        // example, target 100000 and page granule 50000 give a distance of 50000,
                        // which is close enough.
                        if (0L <= granuleDistance && granuleDistance < 72000L) {
                            nextPosition = -1L;
                        } else {
                            // A page past the target becomes the new upper bound; otherwise the
                            // lower bound moves just past this page.
                            if (granuleDistance < 0L) {
                                this.endPosition = position;
                                this.endGranule = granule;
                            } else {
                                this.startPosition = input.getPosition() + pageSize;
                                this.startGranule = pageReader.granulePosition;
                            }
                            nextPosition = this.startPosition;
                            // Once the remaining range is under 100000 bytes, endPosition is set
                            // equal to start, so the next call takes the collapsed-range path.
                            if (this.endPosition - nextPosition < 100000L) {
                                this.endPosition = nextPosition;
                            } else {
                                // Estimate the target position from the granule distance
                                long offset = pageSize * (granuleDistance <= 0L ? 2L : 1L);
                                long approximatePosition = input.getPosition() - offset;
                                long end = this.endPosition;
                                long start = this.startPosition;
                                nextPosition = MathUtil.clamp((end - start) * granuleDistance / (this.endGranule - this.startGranule) + approximatePosition, start, end - 1L);
                            }
                        }
                    }
                }
                if (nextPosition != -1L) {
                    return nextPosition;
                }
                // The position is close enough, so execution falls through to stepping over whole
                // pages.
                this.seekState = 3;
            }
            // fall through
            case 3:
                // Skips pages until one whose granule exceeds the target. That page is left unread
                // via resetPeekPosition, and the last earlier granule is returned encoded as
                // -(startGranule + 2); startGranule 0 gives -2.
                while (true) {
                    pageReader.skipToNextPage(input, -1L);
                    pageReader.populate(input, false);
                    if (pageReader.granulePosition > this.targetGranule) {
                        input.resetPeekPosition();
                        this.seekState = 4;
                        return -(this.startGranule + 2L);
                    }
                    input.skipFully(pageReader.headerSize + pageReader.bodySize);
                    this.startPosition = input.getPosition();
                    this.startGranule = pageReader.granulePosition;
                }
            case 4:
                // Idle, so there is nothing to seek.
                return -1L;
            default:
                StateErrors.illegalState();
                return 0L;
        }
        // Clears the page header so values from earlier pages cannot leak into the end scan.
        pageReader.flags = 0;
        pageReader.granulePosition = 0L;
        pageReader.segmentCount = 0;
        pageReader.headerSize = 0;
        pageReader.bodySize = 0;
        if (pageReader.skipToNextPage(input, -1L)) {
            pageReader.populate(input, false);
            input.skipFully(pageReader.headerSize + pageReader.bodySize);
            long granule = pageReader.granulePosition;
            // Walk the remaining pages to find the granule of the last one
            while ((pageReader.flags & 4) != 4 && pageReader.skipToNextPage(input, -1L) && input.getPosition() < endOffset && pageReader.populate(input, true)) {
                int pageSize = pageReader.headerSize + pageReader.bodySize;
                try {
                    if (false) {
                        throw (EOFException) null;
                    }
                    input.skipFully(pageSize);
                } catch (EOFException e) {
                    break;
                }
                granule = pageReader.granulePosition;
            }
            // Records the total and returns the saved position, so the caller rewinds to where
            // reading was before the end scan.
            this.totalGranules = granule;
            this.seekState = 4;
            return this.positionBeforeSeekToEnd;
        }
        // The end scan found no page at all.
        ErrorLogger.endOfInput();
        return 0L;
    }
}
