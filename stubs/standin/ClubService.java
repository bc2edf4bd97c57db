/*
 * Part of the stand-in SDK server (see SdkServer): profile edits (nickname, head image) and the
 * club service (game circle, gifts), with their state.
 */
package standin;

public final class ClubService {

	private final SdkServer server;

	ClubService(SdkServer server) {
		this.server = server;
	}
}
