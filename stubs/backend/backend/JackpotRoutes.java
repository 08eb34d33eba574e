package backend;

final class JackpotRoutes {

  private JackpotRoutes() {
  }

  static void register(Backend b) {
  }
}
