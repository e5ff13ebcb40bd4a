package stubs.server;

class SyncRoutes {
	static void register(CrmServer s) {
	}
}
