package com.bririren.framework;

/**
 * Hears a committing thread start, report its stages and finish.
 */
public interface CommittingThreadListener {

    void committingStarted(CommittingThread source);

    void committingStatusUpdated(CommittingThread source, String stageMessage);

    void committingFinished(CommittingThread source);
}
