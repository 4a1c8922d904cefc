// Stand-in for the host's CameraType: written from this mod's calls, not the real host.
package net.minecraft.client;

public enum CameraType {
	FIRST_PERSON(true, false), THIRD_PERSON_BACK(false, false);

	private final boolean firstPerson;
	private final boolean mirrored;

	CameraType(boolean firstPerson, boolean mirrored) {
		this.firstPerson = firstPerson;
		this.mirrored = mirrored;
	}

	public boolean isFirstPerson() {
		return firstPerson;
	}

	public boolean isMirrored() {
		return mirrored;
	}
}
