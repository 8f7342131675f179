/*
 * Lets a component ask its host to show a loading dialog with text, or hide it.
 */
package com.draronia.zipt.ambassadors.interfaces;

public interface OnLoadingNeeded {
    void startLoadingDialog(String loadingText);
    void stopLoadingDialog();
}
