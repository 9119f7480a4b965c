/*
 * App session states, each carrying a status number; START and ACTIVE share 1.
 */
package io.jalvato.statistics.page;

enum AppActiveState {
    START(1),
    ACTIVE(1),
    INACTIVE(2),
    OFF(3);

    int state;

    AppActiveState(int state) {
        this.state = state;
    }
}
