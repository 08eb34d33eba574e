package backend;

final class ShareRoutes {

  private ShareRoutes() {
  }

  static void register(Backend b) {
  }
}
