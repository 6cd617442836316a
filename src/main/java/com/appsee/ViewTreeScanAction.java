/*
 * Runs one ViewTree scan under the tree's lock, and any failure is logged rather than thrown.
 */
package com.appsee;

class ViewTreeScanAction implements ExecutableTask {
  final ViewTree owner;

  ViewTreeScanAction(ViewTree owner) {
    this.owner = owner;
  }

  @Override
  public void execute() throws Exception {
    try {
      this.owner.scanTiming.flush();
      synchronized(this.owner.lock) {
        this.owner.scan();
      }
    } catch (Exception e) {
      ErrorHandler.logError(e, ViewStateTracker.unscramble(""));
    } finally {
      // Runs even after a failed scan, so the next scan starts with reset timing and no collected
      // views.
      this.owner.scanTiming.reset();
      this.owner.views.clear();
    }

  }
}
