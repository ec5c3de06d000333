/*
 * Stand-in for the maker's broker runtime HttpShell, which can't be had here: it is the node runtime
 * stand-in UAShell under this name (see there).
 */
package com.zalroren.esb.startup;

import com.zalroren.ua.startup.UAShell;

public class HttpShell extends UAShell {
}
