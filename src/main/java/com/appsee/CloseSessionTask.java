package com.appsee;

class CloseSessionTask implements ExecutableTask {
    final ScreenRecorder session;

    CloseSessionTask(final ScreenRecorder session) {
        this.session = session;
    }

    @Override
    public void execute() throws Exception {
        try {
            session.overlayTimer.start();
            session.captureFrame();
        } finally {
            session.overlayTimer.stop();
        }
    }
}
