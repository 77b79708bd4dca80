package server;

/** The backend stand-in's endpoints of this area (see Backend). */
class DoctorApi {
	static void register(Backend backend) {
	}
}
