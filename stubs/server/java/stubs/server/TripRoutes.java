package stubs.server;

class TripRoutes {
	static void register(CrmServer s) {
	}
}
