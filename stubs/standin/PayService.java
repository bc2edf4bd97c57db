/*
 * Part of the stand-in SDK server (see SdkServer): the pay and game-pay services' routes and state.
 */
package standin;

public final class PayService {

	private final SdkServer server;

	PayService(SdkServer server) {
		this.server = server;
	}
}
