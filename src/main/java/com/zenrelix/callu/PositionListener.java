/*
 * Callback reporting a move from an old to a new position, with the maximum.
 */
package com.zenrelix.callu;

public interface PositionListener {
	void onPositionChanged(int oldPosition, int newPosition, int maxPosition);
}
