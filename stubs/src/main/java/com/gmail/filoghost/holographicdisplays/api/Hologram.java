// Stand-in for HolographicDisplays' Hologram: text lines at a location, printed as they change.
package com.gmail.filoghost.holographicdisplays.api;

public interface Hologram {
	void appendTextLine(String text);

	void delete();
}
