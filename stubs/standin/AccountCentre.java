/*
 * Part of the stand-in SDK server (see SdkServer): the account centre's routes and state.
 */
package standin;

public final class AccountCentre {

	private final SdkServer server;

	AccountCentre(SdkServer server) {
		this.server = server;
	}
}
