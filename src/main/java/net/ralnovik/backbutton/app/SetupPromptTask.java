/*
 * Runnable that SpriteFragment posts with a delay to show its accessibility setup snackbar.
 */
package net.ralnovik.backbutton.app;

class SetupPromptTask implements Runnable {
    final SpriteFragment fragment;

    SetupPromptTask(SpriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.showSetupSnackbar();
    }
}
