#!/usr/bin/env bash
# Puts each AAR's classes.jar (and libs/*.jar) from folder $1 into the class folder $2: Maven puts no AAR on a class path.
set -e
out=$(cd "$2" && pwd)
for aar in "$1"/*.aar; do
	[ -e "$aar" ] || continue
	tmp=$(mktemp -d)
	(cd "$tmp" && jar xf "$aar")
	for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
		[ -e "$j" ] && (cd "$out" && jar xf "$j")
	done
	rm -rf "$tmp"
done
rm -rf "$out/META-INF"
