package com.elvalio.itelmobiledialer.util;

/**
 * Holder type of the invite screen's contact list loader; the screen keeps a slot for it.
 */
public class ContactUtil {
}
