#!/usr/bin/env bash
# Makes the stub backend's TLS key (PKCS12) once, with every host name the app calls as a SAN.
set -e
out="$1"; pass="$2"
[ -f "$out" ] && exit 0
mkdir -p "$(dirname "$out")"
keytool -genkeypair -alias stub -storetype PKCS12 -keystore "$out" -storepass "$pass" -keypass "$pass" \
	-keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.service.example \
	-ext SAN=dns:api.service.example,dns:api.forum-app.example,dns:api.forum-service.example,dns:api.selvebex.com,dns:api.mamaapp.example,dns:stat.ad.example,dns:www.service.example,dns:www.forum-app.example,dns:www.vendor.example,dns:www.mamaapp.example,dns:api.map.baidu.com
