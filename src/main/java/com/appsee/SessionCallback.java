package com.appsee;

class SessionCallback implements ThrowingAction {
  final ViewTree owner;

  SessionCallback(ViewTree owner) {
    this.owner = owner;
  }

  @Override
  public void execute() throws Exception {
    try {
      this.owner.eventTask.flush();
      synchronized(this.owner.lock) {
        this.owner.scan();
      }
    } catch (Exception e) {
      ErrorHandler.logError(e, ViewStateTracker.unscramble(""));
    } finally {
      this.owner.eventTask.reset();
      this.owner.views.clear();
    }

  }
}
