package server;

/** The backend stand-in's endpoints of this area (see Backend). */
class RegisterApi {
	static void register(Backend backend) {
	}
}
