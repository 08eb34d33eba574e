package backend;

final class WithdrawRoutes {

  private WithdrawRoutes() {
  }

  static void register(Backend b) {
  }
}
