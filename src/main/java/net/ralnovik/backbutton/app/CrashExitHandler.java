package net.ralnovik.backbutton.app;

// Terminates the process quietly instead of showing the system crash dialog
class CrashExitHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Held but not used by the handler.
     */
    final SpriteApp app;

    CrashExitHandler(SpriteApp app) {
        this.app = app;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        System.exit(0);
    }
}
