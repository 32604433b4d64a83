#!/usr/bin/env bash
# Starts the app: builds if needed, starts the stub backend, launches the launcher activity under
# Robolectric, prints the texts on its screen and writes target/start-screen.png.
set -e
cd "$(dirname "$0")"
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
