// media3 ExoPlayerImpl internals (stop and clearMediaItems) that R8 had inlined into
// InstagramPostPlaybackFragment.releasePlayer; the fragment now calls the public API. Out of the build.
            // Stop playback and drop all media items before releasing the player.
            pl.verifyApplicationThread();
            pl.stopInternal(null);
            final Object defaultGroup = MetadataGroup.DEFAULT;
            final PlayerCommandsHolder emptyCommands = PlayerConstants.EMPTY_COMMANDS;
            final EmptyMetadata emptyMetadata = EmptyMetadata.INSTANCE;
            final long positionUs = pl.playbackInfo.positionUs;
            /**
             * currentMetadataGroup is replaced with a group built from the empty metadata before
             * the timeline is changed.
             */
            pl.currentMetadataGroup = new MetadataGroup(emptyMetadata);
            {
                final ArrayList mediaSources = pl.mediaSourceHolders;
                {
                    pl.verifyApplicationThread();
                    final int size = mediaSources.size();
                    {
                        // min equals size, so the block removes every media item, and an empty
                        // list skips it.
                        final int min = Math.min(Integer.MAX_VALUE, size);
                        if (size > 0 && min != 0) {
                            {
                                // The old window index, content position and timeline are captured
                                // before anything is removed, because the position mapping below
                                // needs the timeline as it was.
                                final PlaybackInfo oldPlaybackInfo = pl.playbackInfo;
                                final int currentWindowIndex = pl.getCurrentWindowIndexInternal(oldPlaybackInfo);
                                final long currentPositionMs = pl.getContentPositionInternal(oldPlaybackInfo);
                                final MediaTimeline oldTimeline = oldPlaybackInfo.timeline;
                                // Counts the operation posted to the internal player below until
                                // it is acknowledged.
                                pl.pendingOperationAcks += 1;
                                // Removed from the end so the remaining indices do not shift
                                // during the loop.
                                for (int i = min - 1; i >= 0; i--) {
                                    mediaSources.remove(i);
                                }
                                // Rebuild the shuffle order without the removed indices.
                                final ShuffleOrder oldShuffleOrder = pl.shuffleOrder;
                                final int[] oldShuffled = oldShuffleOrder.shuffled;
                                // Entries below min are dropped and the rest shift down by min:
                                // removing 2 from shuffled [2,0,3,1] leaves [0,1].
                                final int[] newShuffled = new int[oldShuffled.length - min];
                                // removedCount counts the dropped entries seen so far. The length
                                // oldShuffled.length - min assumes exactly min entries lie in 0 to
                                // min-1; because min equals size here, when there is one entry per
                                // item every entry is dropped and newShuffled is empty.
                                int removedCount = 0;
                                for (int j = 0; j < oldShuffled.length; j++) {
                                    int index = oldShuffled[j];
                                    if (index >= 0 && index < min) {
                                        removedCount++;
                                    } else {
                                        // Subtracting the number of dropped entries packs the kept
                                        // ones to the front. In the example above, 2 at j=0 goes
                                        // to 0, and 3 at j=2, with one entry dropped, goes to 1.
                                        final int target = j - removedCount;
                                        // Negative entries are copied unchanged.
                                        if (index >= 0) {
                                            index -= min;
                                        }
                                        newShuffled[target] = index;
                                    }
                                }
                                // The new order is seeded from the old one's random, so shuffling
                                // stays reproducible from the old state.
                                final long nextLong = oldShuffleOrder.random.nextLong();
                                final Random random = new Random(nextLong);
                                pl.shuffleOrder = new ShuffleOrder(newShuffled, random);
                                final ArrayList mediaSourceHolders = pl.mediaSourceHolders;
                                final ShuffleOrder shuffleOrder = pl.shuffleOrder;
                                // The new timeline is built from the holder list, which is now
                                // shorter, together with the new shuffle order.
                                final PlaylistTimeline timeline = new PlaylistTimeline(mediaSourceHolders, shuffleOrder);
                                Pair p;
                                {
                                    // When both timelines have content, the old period position is
                                    // kept if its period still exists; otherwise playback moves to
                                    // the default position of the next resolvable period, or to no
                                    // position.
                                    if (!oldTimeline.isEmpty() && !timeline.isEmpty()) {
                                        p = oldTimeline.getPeriodPositionUs(pl.window, pl.period, currentWindowIndex, MathUtil.msToUs(currentPositionMs));
                                        final Object periodUid = p.first;
                                        // A result of -1 means the old period's uid is not in the
                                        // new timeline. When the uid is found, p keeps the old
                                        // period position.
                                        if (timeline.getIndexOfPeriod(periodUid) == -1) {
                                            {
                                                final int previousPeriodIndex = TimelineUtils.resolveSubsequentPeriod(pl.window, pl.period, pl.repeatMode, pl.shuffleModeEnabled, periodUid, oldTimeline, timeline);
                                                if (previousPeriodIndex != -1) {
                                                    final int startWindowIndex = previousPeriodIndex;
                                                    {
                                                        final WindowInfo window = pl.window;
                                                        timeline.getWindow(startWindowIndex, window, 0L);
                                                        // The target is the start window's default position,
                                                        // converted from microseconds to milliseconds.
                                                        p = pl.maskWindowPosition(timeline, startWindowIndex, MathUtil.usToMs(window.defaultPositionUs));
                                                    }
                                                } else {
                                                    // -9223372036854775807L is Long.MIN_VALUE + 1, used
                                                    // here together with index -1 as an unset position.
                                                    p = pl.maskWindowPosition(timeline, -1, -9223372036854775807L);
                                                }
                                            }
                                        }
                                    } else {
                                        final boolean resetToDefaultPosition;
                                        {
                                            // Going from content to an empty timeline resets to
                                            // the default position instead of the old window and
                                            // position.
                                            if (!oldTimeline.isEmpty() && timeline.isEmpty()) {
                                                resetToDefaultPosition = true;
                                            } else {
                                                resetToDefaultPosition = false;
                                            }
                                        }
                                        // When the old timeline was already empty, the old window
                                        // index and content position are passed on unchanged,
                                        // whatever the new timeline holds.
                                        p = pl.maskWindowPosition(timeline, resetToDefaultPosition ? -1 : currentWindowIndex, resetToDefaultPosition ? -9223372036854775807L : currentPositionMs);
                                    }
                                }
                                // The new playback info combines the new timeline with the
                                // resolved position p, before the ended-state check below.
                                PlaybackInfo newPlaybackInfo = pl.maskTimelineAndPosition(oldPlaybackInfo, timeline, p);
                                {
                                    final int maskingState = newPlaybackInfo.playbackState;
                                    // If the removed range held the current window and no later
                                    // period can be resolved, the masked state becomes 4.
                                    if (maskingState != 1 && maskingState != 4 && currentWindowIndex >= 0 && currentWindowIndex < min) {
                                        final Object oldPeriodUid = oldPlaybackInfo.periodId.periodUid;
                                        // This resolves again from the old period's uid, which is
                                        // the period being played before the removal, rather than
                                        // from p.
                                        if (TimelineUtils.resolveSubsequentPeriod(pl.window, pl.period, pl.repeatMode, pl.shuffleModeEnabled, oldPeriodUid, oldTimeline, timeline) == -1) {
                                            newPlaybackInfo = ExoPlayerImpl.withPlaybackState(newPlaybackInfo, 4);
                                        }
                                    }
                                }
                                {
                                    final TimelineUtils timelineUtils = pl.internalPlayer;
                                    final ShuffleOrder shuffleOrder1 = pl.shuffleOrder;
                                    final HandlerWrapper handlerWrapper = timelineUtils.handler;
                                    // The holder wraps a message from the internal player's
                                    // handler. Message 20 is handled there, off the caller's
                                    // thread.
                                    final MessageBuilder messageBuilder = HandlerWrapper.obtainMessageHolder();
                                    // Carries 0 and min as the removed range along with the new
                                    // shuffle order.
                                    messageBuilder.message = handlerWrapper.handler.obtainMessage(20, 0, min, shuffleOrder1);
                                    messageBuilder.sendToTarget();
                                }
                                // The third argument is true when the masked period uid differs
                                // from the current one, which means the current period changed as
                                // a result of the removal.
                                pl.updatePlaybackInfo(newPlaybackInfo, 0, !newPlaybackInfo.periodId.periodUid.equals(pl.playbackInfo.periodId.periodUid), 4, pl.getCurrentPositionUsInternal(newPlaybackInfo), -1, false);
                            }
                        }
                    }
                }
            }
