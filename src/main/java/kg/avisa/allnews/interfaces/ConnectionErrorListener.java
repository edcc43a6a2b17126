/*
 * One callback whose boolean asks the implementer to show or hide an error layout.
 */
package kg.avisa.allnews.interfaces;

public interface ConnectionErrorListener {

    void showHideErrorLayout(boolean show);
}
