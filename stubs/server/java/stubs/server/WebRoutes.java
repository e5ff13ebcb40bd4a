package stubs.server;

class WebRoutes {
	static void register(CrmServer s) {
	}
}
