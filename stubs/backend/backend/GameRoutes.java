package backend;

final class GameRoutes {

  private GameRoutes() {
  }

  static void register(Backend b) {
  }
}
