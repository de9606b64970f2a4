#!/bin/bash
# Installs MariaDB from Debian's packages if missing, starts it, and creates the
# database and user that application.properties names (idempotent).
set -e
DB=${MPAAS_DB:-mpaas}
USER=${MPAAS_DB_USER:-mpaas}
PASS=${MPAAS_DB_PASSWORD:-mpaas}
SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo

if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq mariadb-server >/dev/null
fi
if ! $SUDO mariadb-admin ping >/dev/null 2>&1; then
  $SUDO /etc/init.d/mariadb start >/dev/null
fi
for i in $(seq 1 30); do $SUDO mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
$SUDO mariadb -e "CREATE DATABASE IF NOT EXISTS $DB;
  CREATE DATABASE IF NOT EXISTS ${DB}2;
  CREATE USER IF NOT EXISTS '$USER'@'localhost' IDENTIFIED BY '$PASS';
  CREATE USER IF NOT EXISTS '$USER'@'127.0.0.1' IDENTIFIED BY '$PASS';
  GRANT ALL ON $DB.* TO '$USER'@'localhost'; GRANT ALL ON $DB.* TO '$USER'@'127.0.0.1';
  GRANT ALL ON ${DB}2.* TO '$USER'@'localhost'; GRANT ALL ON ${DB}2.* TO '$USER'@'127.0.0.1';
  FLUSH PRIVILEGES;"
echo "MariaDB ready: database $DB (and ${DB}2) for user $USER"
