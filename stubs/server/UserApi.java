package server;

/** The backend stand-in's endpoints of this area (see Backend). */
class UserApi {
	static void register(Backend backend) {
	}
}
