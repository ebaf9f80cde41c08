package mobi.zalvabex.magiclocker.interprocess;

/**
 * Which way an InterProcessEvent travels: both ways, or only from one process to the other.
 */
public enum TrackMode {
    DOUBLE_TRACK, SECOND_TO_MAIN_TRACK, MAIN_TO_SECODE_TRACK
}
