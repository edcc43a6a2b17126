/*
 * Contract for back-press handling: report whether the first tab is showing, and go back to start.
 */
package kg.avisa.allnews.interfaces;

public interface BackPressedListener {

    boolean isOnFirstTab();

    void goToStart();
}
