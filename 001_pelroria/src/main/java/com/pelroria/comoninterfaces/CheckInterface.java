/*
 * Callbacks that report an error or an allowed or refused action for a numbered check, or a plain
 * message.
 */
package com.pelroria.comoninterfaces;

public interface CheckInterface {
    public void error(int check, String error);
    public void generalMessage(String message);
    public void allow(int check, String action);
    public void dontAllow(int check, String action);


}
