package backend;

final class DkRoutes {

  private DkRoutes() {
  }

  static void register(Backend b) {
  }
}
