#!/bin/bash
# Installs PostgreSQL from Debian's packages if missing, starts its cluster, and creates the
# database and user the PostgreSQL tests use (mpaas / mpaas, idempotent).
set -e
SUDO=; AS_PG="runuser -u postgres --"; [ "$(id -u)" = 0 ] || { SUDO=sudo; AS_PG="sudo -u postgres"; }
if ! command -v pg_lsclusters >/dev/null 2>&1; then
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq postgresql >/dev/null
fi
V=$(pg_lsclusters -h | awk 'NR==1{print $1}')
[ -n "$V" ] || { V=$(ls /usr/lib/postgresql | sort -n | tail -1); $SUDO pg_createcluster "$V" main >/dev/null; }
$SUDO pg_ctlcluster "$V" main start >/dev/null 2>&1 || true
for i in $(seq 1 30); do $AS_PG psql -qtc "select 1" >/dev/null 2>&1 && break; sleep 1; done
psql_() { $AS_PG psql -qtAc "$1"; }
[ "$(psql_ "select 1 from pg_roles where rolname='mpaas'")" = 1 ] || psql_ "create user mpaas password 'mpaas'"
[ "$(psql_ "select 1 from pg_database where datname='mpaas'")" = 1 ] || psql_ "create database mpaas owner mpaas"
echo "PostgreSQL ready: database mpaas for user mpaas"
