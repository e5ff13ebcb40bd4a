package stubs.server;

class CrmRoutes {
	static void register(CrmServer s) {
	}
}
