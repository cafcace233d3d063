/*
 * Declares no members; LcClientBase in this package extends it.
 */
package com.ralvivan.support.lpc.lc;

class LcAbstract {


}
