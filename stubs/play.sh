#!/usr/bin/env bash
# The start: builds the xlet, lays its jar out as a disc (BDMV/JAR/80000.jar, mounted at
# BDMV/JAR/80000/), serves stubs/update on 127.0.0.1:8080 with python3's file server (the update
# server's stand-in) and plays the disc with the stand-in player, player.DiscPlayer.
set -e
cd "$(dirname "$0")/.."
mvn -q package -DskipTests
disc=target/disc
buda=target/bindingunit
rm -rf "$disc" "$buda"
mkdir -p "$disc/BDMV/JAR/80000" "$disc/BDMV/JAR/88888" "$buda"
echo trackingEnabled=true > "$disc/BDMV/JAR/88888/boot.properties"
cp target/bdlive-bootloader-1.0.jar "$disc/BDMV/JAR/80000.jar"
(cd "$disc/BDMV/JAR/80000" && jar xf ../80000.jar)
python3 -m http.server 8080 --bind 127.0.0.1 --directory stubs/update > target/server.log 2>&1 &
trap 'kill $!' EXIT
sleep 1
java -cp target/classes player.DiscPlayer "$disc" "$buda"
