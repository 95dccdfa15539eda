/*
 * Resource kinds, each with a file extension; toString returns that extension, which is null for
 * the kinds that have none.
 */
package de.lanribex.beacon.basis.main.config;

public enum RessourceType {

	IMAGE(".png"), VIDEO(".mp4"), AUDIO(".mp3"), PDF(".pdf"), HTML(null), TEXT(
			null), WEB(null), AR(null), AR_TRIGGER(null);

	RessourceType(String extension) {
		this.fExtension = extension;
	}

	private String fExtension;

	@Override
	public String toString() {
		return fExtension;
	}

}
