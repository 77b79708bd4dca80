package server;

/** The backend stand-in's endpoints of this area (see Backend). */
class ToolApi {
	static void register(Backend backend) {
	}
}
