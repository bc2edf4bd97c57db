/*
 * Part of the stand-in SDK server (see SdkServer): the account centre's binding and recovery routes
 * (phone, email, password and account recovery) and their state.
 */
package standin;

public final class AccountCentre {

	private final SdkServer server;

	AccountCentre(SdkServer server) {
		this.server = server;
	}
}
